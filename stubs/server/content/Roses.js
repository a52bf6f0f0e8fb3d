{
 "Images": [
  {
   "base": "rose1",
   "art": "Ana Lima",
   "src": "https://example.com/photos/rose1",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose2",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/rose2",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose3",
   "art": "Chloe Martin",
   "src": "https://example.com/photos/rose3",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose4",
   "art": "Dev Patel",
   "src": "https://example.com/photos/rose4",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose5",
   "art": "Eva Novak",
   "src": "https://example.com/photos/rose5",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose6",
   "art": "Felix Braun",
   "src": "https://example.com/photos/rose6",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose7",
   "art": "Ana Lima",
   "src": "https://example.com/photos/rose7",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose8",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/rose8",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose9",
   "art": "Chloe Martin",
   "src": "https://example.com/photos/rose9",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose10",
   "art": "Dev Patel",
   "src": "https://example.com/photos/rose10",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
