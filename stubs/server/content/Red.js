{
 "Images": [
  {
   "base": "rose3",
   "art": "Ana Lima",
   "src": "https://example.com/photos/rose3",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "heart2",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/heart2",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
