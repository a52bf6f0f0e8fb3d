{
 "Images": [
  {
   "base": "sunset1",
   "art": "Ana Lima",
   "src": "https://example.com/photos/sunset1",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "sunset2",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/sunset2",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "sunset3",
   "art": "Chloe Martin",
   "src": "https://example.com/photos/sunset3",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
